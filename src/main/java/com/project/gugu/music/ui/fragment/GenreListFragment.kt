/*
 * Shows genres from GenreListViewModel in a RecyclerView and switches the loading, empty and error
 * overlays to follow the view model's layoutStatus. onCreateView inflates the view with view
 * binding and attaches the adapter. onActivityCreated then gets the view model, starts a fetch and
 * subscribes. Both observers use viewLifecycleOwner, so they stop when the view is destroyed.
 */
package com.project.gugu.music.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.project.gugu.music.databinding.GenreListFragmentBinding
import com.project.gugu.music.mvvm.data.model.LayoutStatus
import com.project.gugu.music.service.entity.Genre
import com.project.gugu.music.ui.adapter.GenreAdapter

class GenreListFragment : Fragment() {

    private var _binding: GenreListFragmentBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: GenreListViewModel
    /**
     * Created once per fragment with no data, so a recreated view gets the same adapter reattached
     * in onCreateView.
     */
    private val adapter = GenreAdapter(null)

    companion object {
        fun newInstance() = GenreListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = GenreListFragmentBinding.inflate(inflater, container, false)
        binding.recyclerView.adapter = adapter

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes, but fetchData still runs each time onActivityCreated is called.
        viewModel = ViewModelProvider(this).get(GenreListViewModel::class.java)
        viewModel.fetchData()

        onSubscribe()
    }

    fun onSubscribe(){
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            // The emitted list is cast to the mutable type setNewData takes, and it replaces all
            // rows.
            adapter.setNewData(it as MutableList<Genre>?)
        })

        viewModel.layoutStatus.observe(viewLifecycleOwner, Observer {
            when(it) {
                LayoutStatus.STATUS_EMPTY -> showEmptyLayout()
                LayoutStatus.STATUS_LOADING -> showLoadingLayout()
                LayoutStatus.STATUS_SUCCESS -> showSuccessLayout()
                LayoutStatus.STATUS_ERROR -> showErrorLayout()
                else -> {
                    showSuccessLayout()
                }
            }
        })
    }

    fun showEmptyLayout() {
        binding.layoutLoading.root.visibility = View.GONE
        binding.layoutEmpty.root.visibility = View.VISIBLE
        binding.layoutError.root.visibility = View.GONE
    }

    fun showLoadingLayout() {
        binding.layoutLoading.root.visibility = View.VISIBLE
        binding.layoutEmpty.root.visibility = View.GONE
        binding.layoutError.root.visibility = View.GONE
    }

    /**
     * Success hides all three overlays; the RecyclerView's own visibility is never changed here.
     */
    fun showSuccessLayout() {
        binding.layoutLoading.root.visibility = View.GONE
        binding.layoutEmpty.root.visibility = View.GONE
        binding.layoutError.root.visibility = View.GONE
    }

    private fun showErrorLayout() {
        binding.layoutLoading.root.visibility = View.GONE
        binding.layoutEmpty.root.visibility = View.GONE
        binding.layoutError.root.visibility = View.VISIBLE
    }
}
