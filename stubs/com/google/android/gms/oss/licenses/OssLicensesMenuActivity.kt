// Stand-in for Google Play services' OSS licences screen (com.google.android.gms:play-services-oss-licenses
// is not served here). It lists the licence entries the licences plugin would put in
// res/raw/third_party_license_metadata ("offset:length name" lines), under the title the app sets.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityTitle?.let { title = it }
        val metadataId = resources.getIdentifier("third_party_license_metadata", "raw", packageName)
        val names = if (metadataId == 0) emptyList() else
            resources.openRawResource(metadataId).bufferedReader().readLines()
                .mapNotNull { line -> line.substringAfter(' ', "").takeIf { it.isNotBlank() } }
        // Names only: a tapped row opens nothing, unlike the real screen, which shows that
        // licence's text.
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@OssLicensesMenuActivity, android.R.layout.simple_list_item_1, names)
        })
    }
}
