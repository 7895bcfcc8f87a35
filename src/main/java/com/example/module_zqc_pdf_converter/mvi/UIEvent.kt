package com.example.module_zqc_pdf_converter.mvi

/** A user's event, carried to the view model by [MyIntent.PerformAction]. */
interface UIEvent
