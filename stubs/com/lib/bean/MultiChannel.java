// Stand-in for the vendor SDK's bean: the "MultiChannel" reply; the app only checks that it parsed.
package com.lib.bean;

public class MultiChannel {
}
