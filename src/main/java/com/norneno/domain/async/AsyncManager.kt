/*
 * Runs each AsyncRequest's Retrofit call on a background pool and posts the outcome to the main
 * thread. A body with a nonzero error code is mapped through serverException. The running map
 * links each call to its callback. Both the posted delivery and cancelAll remove entries from it,
 * so whichever runs first wins and a late answer is dropped.
 */
package com.norneno.domain.async

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norneno.data.ws.api.ApiClient
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.async.callbacks.AsyncCallback
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.exception.serverException
import java.io.IOException
import java.util.concurrent.Executors
import retrofit2.Call

/**
 * Runs requests off the main thread and hands each answer to its callback on the main thread: a
 * transport failure as [NoInternetException], a server error code as the exception of that meaning.
 */
class AsyncManager(private val context: Context) {

    /**
     * Daemon threads do not keep the process alive, and the pool adds threads as requests need
     * them.
     */
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "AsyncManager").apply { isDaemon = true }
    }
    private val handler = Handler(Looper.getMainLooper())
    private val running = mutableMapOf<Call<*>, AsyncCallback<*>>()

    /**
     * With [showProgress] the callback's loading view is shown until the answer arrives.
     */
    fun <T : BaseResponse> execute(
        request: AsyncRequest<T>,
        callback: AsyncCallback<T>,
        showProgress: Boolean = callback.showProgress
    ) {
        val api = if (request.isSecondary) ApiClient.getSecondaryApi(context) else ApiClient.getApi(context)
        val call = request.createCall(api)
        running[call] = callback
        if (showProgress) callback.notifyStart()
        executor.execute {
            val outcome: Any = try {
                val response = call.execute()
                // An error response's body is still parsed as BaseResponse so that its error code
                // can be mapped. A body that fails to parse counts as absent.
                val body = response.body() ?: response.errorBody()?.let { error ->
                    runCatching { ApiClient.createGson().fromJson(error.charStream(), BaseResponse::class.java) }.getOrNull()
                }
                when {
                    body == null -> UnknownException("HTTP ${response.code()}")
                    // Order matters here: a server error code takes precedence over the HTTP
                    // status. A non-2xx status without an error code becomes UnknownException.
                    body.errorCode != 0 -> serverException(body.errorCode, body.errorMessage, body.errorData)
                    !response.isSuccessful -> UnknownException("HTTP ${response.code()}")
                    else -> body
                }
            } catch (e: IOException) {
                // IOException covers timeouts and failed connections, and also a call cancelled by
                // cancelAll, whose outcome is then dropped in the posted block.
                NoInternetException(e)
            } catch (e: RuntimeException) {
                UnknownException(e.message)
            }
            handler.post {
                // If the entry is missing, cancelAll has already notified this callback, so it is
                // not called a second time.
                if (running.remove(call) == null) return@post
                @Suppress("UNCHECKED_CAST")
                if (outcome is Throwable) callback.notifyError(outcome) else callback.notifySuccess(outcome as T)
            }
        }
    }

    /** Cancels every running request; their callbacks get the cancel. */
    fun cancelAll() {
        // Copying and clearing the map first means the worker threads' later posts find nothing to
        // deliver.
        val calls = running.toMap()
        running.clear()
        calls.forEach { (call, callback) ->
            call.cancel()
            callback.notifyCancel()
        }
    }
}
