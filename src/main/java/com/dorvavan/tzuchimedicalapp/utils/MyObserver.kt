/*
 * Handles string responses from an RxJava stream, each carrying a JSON object with Success, Result
 * and Message fields. Every response or error first closes the loading dialog. It then ends either
 * in the success hook with the parsed object or in a toast followed by the failure hook.
 * Subclasses override those hooks, tag and showMessage.
 */
package com.dorvavan.tzuchimedicalapp.utils

import android.app.Activity
import android.util.Log
import android.widget.Toast
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject

open class MyObserver(val activity: Activity) : Observer<String> {
    public open val myTag: String? = this::class.java.canonicalName
    open val tag: String = "BaseObserver"
    open val showMessage: Boolean = true

    override fun onSubscribe(disposable: Disposable) {}
    override fun onNext(response: String) {
        MyDialog.cancelLoading()
        Log.d(tag, response)
        try {
            // Malformed JSON, a false Success and any exception thrown by an overriding success()
            // all reach the catch below, so failure() runs in each case.
            val jObject = JSONObject(response)
            val success = jObject.optBoolean("Success", false)
            val result = jObject.optString("Result", "")
            val message = jObject.optString("Message", "")
            Log.d(tag, "success : $success")
            Log.d(tag, "result : $result")
            Log.d(tag, "message : $message")



            if (success) {
                if (showMessage) {
                    val text = result + ("\n\n" + message)
                    Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show()
                }
                success(jObject)
            } else {
                throw Exception(message)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // An empty Message produces an exception with empty text, which is replaced by a fixed
            // fallback notice.
            val eventMessage = if (ex.message == "")
                "系統改版，請暫時改用電話掛號"
            else ex.message
            Toast.makeText(activity, eventMessage, Toast.LENGTH_LONG).show()
            failure()
        }
    }

    /**
     * Every stream error shows the same fixed notice, whatever its cause.
     */
    override fun onError(e: Throwable) {
        MyDialog.cancelLoading()
        e.printStackTrace()
        Toast.makeText(activity, "連線逾時，請在網路環境順暢時再試一次", Toast.LENGTH_LONG).show()
        failure()
    }

    override fun onComplete() {}
    @Throws(JSONException::class)
    open fun success(jObject: JSONObject) {}
    open fun failure() {}
}
