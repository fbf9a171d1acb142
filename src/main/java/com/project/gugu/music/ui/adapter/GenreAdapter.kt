/*
 * Binds each Genre to an item_genre row: the cover is loaded with Glide, a bundled image picked
 * from the title stands in while it loads or if it fails, and the title is shown. Tapping a row
 * opens CommonActivity with the genre's id, title and a fragmentType code.
 */
package com.project.gugu.music.ui.adapter

import android.content.Intent
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.project.gugu.music.R
import com.project.gugu.music.service.entity.Genre
import com.project.gugu.music.ui.activity.CommonActivity

class GenreAdapter(data: MutableList<Genre>?) : BaseQuickAdapter<Genre, BaseViewHolder>(R.layout.item_genre, data) {
    
    override fun convert(helper: BaseViewHolder, item: Genre) {
        // The same title-based drawable serves as both placeholder and error image, and
        // dontAnimate makes Glide swap it in without a transition.
        Glide.with(context)
            .load(item.cover)
            .error(getGenrePlaceholder(item.title))
            .placeholder(getGenrePlaceholder(item.title))
            .dontAnimate()
            .into(helper.getView<ImageView>(R.id.iv_cover))
        helper.setText(R.id.tv_title, item.title)
        helper.itemView.setOnClickListener {
            val intent = Intent(context, CommonActivity::class.java)
            intent.putExtra("genreId", item.id)
            intent.putExtra("genre", item.title)
            intent.putExtra("fragmentType", 7)
            context.startActivity(intent)
        }
    }

    /**
     * Matching is exact and case-sensitive, so "upbeat" in lower case, or any unlisted title,
     * falls to genre_bg.
     */
    private fun getGenrePlaceholder(genre: String): Int{
        return when(genre) {
            "Upbeat" -> R.mipmap.upbeat
            "Melancholy" -> R.mipmap.melancholy
            "Easygoing" -> R.mipmap.easygoing
            "Cool" -> R.mipmap.cool
            "Peaceful" -> R.mipmap.peaceful
            "Excited" -> R.mipmap.excited
            else -> {
                R.mipmap.genre_bg
            }
        }
    }
}
