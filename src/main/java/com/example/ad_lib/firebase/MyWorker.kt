/*
 * WorkManager job that writes a single debug log entry and reports success, so it is never
 * retried.
 */
package com.example.ad_lib.firebase

import strings.StringDecoder.decode
import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        /**
         * Computed once and shared by all instances.
         */
        val TAG: String = decode("", "")
    }

    override fun doWork(): Result {
        Log.d(TAG,decode("", ""))
        return Result.success()
    }
}
