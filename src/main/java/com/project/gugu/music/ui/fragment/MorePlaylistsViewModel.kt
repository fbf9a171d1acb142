/*
 * Pages through a genre's playlists from the repository, ten per request, gathering them in list
 * and publishing them with a layout status and a load-more status. setGenreId must come before
 * getLiveData, because getLiveData starts a fetch with the current genreId. page counts successful
 * loads, and refresh sets it back to 0 so the next result replaces the list. Requests run on the
 * io scheduler, results arrive on the main thread, and all subscriptions are disposed in
 * onCleared.
 */
package com.project.gugu.music.ui.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.project.gugu.music.app.App
import com.project.gugu.music.mvvm.data.model.LayoutStatus
import com.project.gugu.music.service.entity.YYPlaylistInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MorePlaylistsViewModel : ViewModel() {
    private var page = 0
    private var genreId = 0
    private var hasMore = false
    private var title = ""
    private val list = ArrayList<YYPlaylistInfo>()
    private val mutableLiveData: MutableLiveData<List<YYPlaylistInfo>> = MutableLiveData()
    private val loadMoreStatus: MutableLiveData<LoadMoreStatus> = MutableLiveData()
    private var layoutStatus: MutableLiveData<LayoutStatus> = MutableLiveData()
    private val compositeDisposable = CompositeDisposable()

    fun getTitle(): String {
        return title
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun getGenreId(): Int {
        return genreId
    }

    fun setGenreId(genreId: Int){
        this.genreId = genreId
    }

    fun getLoadMoreStatus(): MutableLiveData<LoadMoreStatus> {
        return loadMoreStatus
    }

    fun getLayoutStatus(): MutableLiveData<LayoutStatus>{
        return layoutStatus
    }

    fun setLayoutStatus(layoutStatus: MutableLiveData<LayoutStatus>) {
        this.layoutStatus = layoutStatus
    }

    /**
     * Every call starts a fetch of the current page, not only the first.
     */
    fun getLiveData(): LiveData<List<YYPlaylistInfo>> {
        fetchData()
        return mutableLiveData
    }

    fun refresh() {
        page = 0
        fetchData()
    }

    private fun fetchData() {
        // Only the first page shows the full-screen loading state; later pages rely on the
        // load-more footer.
        if (page == 0) layoutStatus.value = LayoutStatus.STATUS_LOADING

        val flowable = App.getRepository().getGenrePlaylists(genreId, page, 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(flowable.subscribe({
            // A page 0 result replaces the list and others append: after pages 0 and 1 it holds up
            // to 20 items, and a refresh clears it before adding the new first 10.
            if (this.page == 0) this@MorePlaylistsViewModel.list.clear()
            this@MorePlaylistsViewModel.list.addAll(it.song_lists)
            hasMore = it.hasMore == 1
            // The same ArrayList instance is set as the value each time.
            mutableLiveData.value = list
            page++

            layoutStatus.value = if (list.isEmpty()) LayoutStatus.STATUS_EMPTY else LayoutStatus.STATUS_SUCCESS
            // Complete lets the adapter ask for more, while End stops further load-more requests.
            loadMoreStatus.value = if (hasMore) LoadMoreStatus.Complete else LoadMoreStatus.End
        }, {
            // page is left unchanged on failure, so a retry asks for the same page again.
            layoutStatus.value = LayoutStatus.STATUS_ERROR
            loadMoreStatus.value = LoadMoreStatus.Fail
        }))
    }

    fun loadMore() {
        // Does nothing before the first success or once the server reports no more pages.
        if (hasMore) fetchData()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels pending requests so their callbacks no longer update this cleared view
        // model.
        compositeDisposable.dispose()
    }
}
