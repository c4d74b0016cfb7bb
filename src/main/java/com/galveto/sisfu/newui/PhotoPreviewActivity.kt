/*
 * Shows one photo full screen: the caller builds the launch Intent with newIntent, and onCreate
 * reads the URL back out and hands it to Picasso to load into the image view. A spinner covers the
 * wait and is hidden only when the load succeeds.
 */
package com.galveto.sisfu.newui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.galveto.sisfu.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PhotoPreviewActivity : BaseActivity() {

    companion object {
        private val INTENT_PHOTO_URL = "photo_url"

        fun newIntent(context: Context, photoUrl: String): Intent {
            val intent = Intent(context, PhotoPreviewActivity::class.java)
            intent.putExtra(INTENT_PHOTO_URL, photoUrl)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        val toolbar: Toolbar = findViewById(R.id.tool_bar) as Toolbar
        setSupportActionBar(toolbar)

        // Starting this activity without the extra throws, so callers must go through newIntent,
        // which writes the same key.
        val photoUrl = intent.getStringExtra(INTENT_PHOTO_URL)
                ?: throw IllegalArgumentException("no url provided in Intent extras")

        // setTransitionName exists only from API 21, so older devices skip naming the
        // shared-element transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (findViewById(R.id.imgPhoto) as ImageView).setTransitionName("imgTransition")
        }

        Picasso.with(this).load(photoUrl).into(findViewById(R.id.imgPhoto) as ImageView, object: Callback {
            override fun onSuccess() {
                (findViewById(R.id.progressLoadImage) as ProgressBar).visibility = View.GONE
            }

            // On failure the progress bar is left visible beneath the toast.
            override fun onError() {
                Toast.makeText(this@PhotoPreviewActivity, "error!", Toast.LENGTH_LONG).show()
            }

        })

        (findViewById(R.id.btnBack) as ImageButton).setOnClickListener {
            // Finishing pops this screen off the back stack, returning to whatever launched it.
            finish()
        }
    }
}
