/*
 * An empty final class that declares no constants or other members.
 */
package cn.talbenia.seal.sdk;

public final class SealConstants {
}
