// Stand-in for the Flutter engine (not served by any registry here): one method call on a channel.
package io.flutter.plugin.common

/**
 * Lacks Flutter's argument() helpers.
 */
class MethodCall(val method: String, val arguments: Any?) {
    override fun toString() = "$method $arguments"
}
