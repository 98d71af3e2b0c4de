/*
 * Checked exception without a message, thrown by BaseSealHttpClient when a response status is not
 * 200.
 */
package cn.talbenia.seal.sdk.b;

public class HttpStatusException extends Exception{
}
