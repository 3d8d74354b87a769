/*
 * Shows one job ad with its title and image in a list item, and a tap opens the ad URL. The ad is
 * stored by setJobAd and drawn by bindView, which onViewAttachedToWindow calls.
 */
package viewholders

import android.view.View
import app.ui.loadImage
import app.ui.openUrl
import app.ui2.JobItemBinding
import dk.jp.android.entities.jobAds.JobAd

class JobAdViewHolder(view: View) : BaseViewHolder(view), View.OnAttachStateChangeListener {

    private var jobAd: JobAd? = null

    /**
     * Does nothing until setJobAd has supplied an ad.
     */
    fun bindView() {
        jobAd?.let {
            val binding = JobItemBinding.bind(itemView)
            binding.tvTitle.text = it.title
            val imgJob = binding.imgJob
            imgJob.loadImage(it.imageUrl, false)
            // The click opens the URL of the ad bound at this call.
            binding.jobContainer.setOnClickListener { source -> source.context.openUrl(it.url) }
        }
    }

    fun setJobAd(jobAd: JobAd) {
        this.jobAd = jobAd
    }

    /**
     * Binding on attach draws whichever ad was set last before the view appeared.
     */
    override fun onViewAttachedToWindow(v: View) {
        bindView()
    }

    override fun onViewDetachedFromWindow(v: View) {}

}
