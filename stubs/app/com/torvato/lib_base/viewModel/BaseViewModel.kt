// Replacement for lib_base's BaseViewModel: holds the type that a bound page's tile sets.
package com.torvato.lib_base.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    private val currentType = MutableLiveData<Int>()

    fun getCurrentType(): LiveData<Int> = currentType

    fun setCurrentType(type: Int) {
        currentType.value = type
    }
}
