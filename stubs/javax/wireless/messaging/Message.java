// Stand-in for JSR-120 (Wireless Messaging API), which no package registry serves: only the
// members the game calls.
package javax.wireless.messaging;

public interface Message {
}
