/*
 * Subclass of MyXMPP with no members of its own, inheriting all behavior.
 */
package library;

public class yahooMessenger extends MyXMPP{
}
