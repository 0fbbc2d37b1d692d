// Stands in for the reader SDK's reader customisation: the navigation help it offers.
package com.calnovo.sdk.domain.interactor

class ReaderCustomizationInteractor {
    enum class HowToNavigateOption { TAP_ON, SWIPE, PDF_MODE, TEXT_MODE, TEXT_TOOLS, BOOKMARK, CONTENT_OVERVIEW }

    fun getHowToNavigateOptions(): List<HowToNavigateOption> = HowToNavigateOption.values().toList()
}
