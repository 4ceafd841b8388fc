/*
 * Shows a long toast, centred on screen, that uses a custom layout whose tv_toast text view
 * carries the message; both the toast and the inflater are built from SdkBootstrap.application.
 */
package ads.sdk

import ad.callback.SdkBootstrap
import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

object ToastUtils {
    @JvmStatic
    fun show(contents: String) {
        val toast = Toast.makeText(SdkBootstrap.application, contents, Toast.LENGTH_LONG)

        val inflater = LayoutInflater.from(SdkBootstrap.application)
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.wsdk_layout_toast_custom, null, false)
        val textView = view.findViewById<TextView>(R.id.tv_toast)
        textView.text = contents
        toast.view = view

        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
