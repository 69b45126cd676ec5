package com.jalrorex.api.notice.model

/**
 * The list is mutable and shared; addNotice and any holder of notices change the same instance.
 */
data class NoticeList(
    val notices: MutableList<Notice> = mutableListOf(),
    val isLocked: Boolean = false
) {
    fun addNotice(notice: Notice) {
        notices.add(notice)
    }

    /**
     * All English messages, each preceded by a newline
     */
    fun toAllNoticeAsReadableEnglishString(): String {
        // With no notices the result is empty; otherwise it starts with a newline, e.g. two
        // notices give "\nA\nB".
        val sb = StringBuilder()
        for (notice in notices) {
            sb.append('\n').append(notice.messageEnglish)
        }
        return sb.toString()
    }

    /**
     * All Spanish messages, each preceded by a newline
     */
    fun toAllNoticeAsReadableSpanishString(): String {
        // Same layout as the English version, using messageSpanish.
        val sb = StringBuilder("")
        for (notice in notices) {
            sb.append('\n').append(notice.messageSpanish)
        }
        return sb.toString()
    }
}
