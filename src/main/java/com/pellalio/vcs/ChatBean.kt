package com.pellalio.vcs

/**
 * The waiting-room code names the chat message ChatBean; it is the same class as ChatMessage.
 */
typealias ChatBean = ChatMessage
