package com.example.module_zqc_pdf_converter.type

/** The one dialog that the conversion page shows. */
enum class DialogType { NONE, SUCCESS, PROGRESSING, ALERT, PASSWORD }

/** The one dialog that the records page shows. */
enum class RecordDialogType { NONE, DELETE, RENAME }
