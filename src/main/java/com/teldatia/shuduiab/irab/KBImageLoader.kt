/*
 * Downloads one image on a background thread and reports the result to a listener on the main
 * thread. loadImage starts the task, doInBackground opens the URL and decodes the stream, and
 * onPostExecute maps the bitmap to a status code. The listener must be set before the task
 * finishes.
 */
package com.teldatia.shuduiab.irab

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL

class KBImageLoader(private val activity: Activity) : AsyncTask<String, Void, Bitmap>() {

	@JvmField var eventListener: imageLoaderEventListener? = null
	fun setEventListener(aListener: imageLoaderEventListener?) { eventListener = aListener }

	fun loadImage(imageUrl: String?) {
		// An AsyncTask instance runs only once, so a second loadImage call on the same loader
		// throws.
		execute(imageUrl)
	}

	override fun onCancelled(result: Bitmap?) {
		super.onCancelled(result)
	}

	override fun onCancelled() {
		super.onCancelled()
	}

	override fun onPreExecute() {
		super.onPreExecute()
	}

	override fun onPostExecute(result: Bitmap?) {
		super.onPostExecute(result)
		// Status is -1 with a null bitmap and 0 with the decoded bitmap; a null listener throws
		// here.
		if (result == null) eventListener!!.imageLoaderComplete(-1, null)
		else eventListener!!.imageLoaderComplete(0, result)
	}

	override fun doInBackground(vararg urls: String): Bitmap? {
		// Only the first URL is used; any extra arguments are ignored.
		val imageUrl = urls[0]
		var result: Bitmap? = null
		try {
			val url = URL(imageUrl)
			val conn = url.openConnection()
			val inputStream = conn.inputStream
			val bis = BufferedInputStream(inputStream)
			// decodeStream returns null for data it cannot decode, which is then reported as
			// status -1.
			result = BitmapFactory.decodeStream(bis)
			inputStream.close()
			bis.close()
		} catch (e: IOException) {
			// I/O failures are only printed, so result stays null and the listener receives -1.
			e.printStackTrace()
		}
		return result
	}

	interface imageLoaderEventListener {

		fun imageLoaderComplete(status: Int, imageBitmap: Bitmap?)

	}
}
