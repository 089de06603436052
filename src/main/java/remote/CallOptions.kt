/*
 * Carries no options: the class is empty, with no fields or members.
 */
package remote

class CallOptions
