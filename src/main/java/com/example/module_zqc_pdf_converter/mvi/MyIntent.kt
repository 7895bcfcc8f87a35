/*
 * Sealed intent type whose only case carries a UIEvent from the UI.
 */
package com.example.module_zqc_pdf_converter.mvi

sealed class MyIntent {
    data class PerformAction(val event: UIEvent) : MyIntent()  // 用户提交意图
}
