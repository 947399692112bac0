// Stand-in for RongCloud IMLib's @MessageTag: names a message type ("value", its wire name) and its
// storage flags. Bit 1 of "flag" means the message is stored, bit 2 that it counts as unread
// (3 = stored and counted).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag();
}
