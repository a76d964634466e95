package app.model

/**
 * One entry of the page-background row: the add button, the custom image file (backgroundUri) or
 * a built-in drawable (backgroundResId); isBuiltInLang marks the backgrounds that need a
 * subscription.
 */
data class BackgroundItem(
    val isBuiltInLang: Boolean,
    val isCustomImage: Boolean,
    val isAddButton: Boolean,
    val backgroundResId: Int,
    val backgroundUri: String?
)
