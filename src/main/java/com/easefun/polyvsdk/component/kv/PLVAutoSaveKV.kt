package com.easefun.polyvsdk.component.kv

import android.content.Context
import com.easefun.polyvsdk.PolyvSDKClient
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType

/**
 * A value kept under [key] in the SDK's SharedPreferences, read and written on each call. The
 * type comes from the subclass's type argument, as in `object : PLVAutoSaveKV<Boolean>("k") {}`.
 */
abstract class PLVAutoSaveKV<T>(private val key: String) {
    private val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    private fun preferences() = PolyvSDKClient.getApplicationContext()
        ?.getSharedPreferences("plv_auto_save_kv", Context.MODE_PRIVATE)

    fun get(): T? {
        val json = preferences()?.getString(key, null) ?: return null
        return Gson().fromJson<T>(json, type)
    }

    fun set(value: T?) {
        val editor = preferences()?.edit() ?: return
        if (value == null) editor.remove(key) else editor.putString(key, Gson().toJson(value))
        editor.apply()
    }
}
