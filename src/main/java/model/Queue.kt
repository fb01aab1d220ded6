/*
 * Holds one queue's name, number, member counts and direct-call flag.
 */
package model

class Queue(
    val name: String,
    val number: String,
    val availableMembers: Int,
    val totalMembers: Int,
    val hasDirectCall: Boolean
)
