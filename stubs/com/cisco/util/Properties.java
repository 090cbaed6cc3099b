// Stand-in for the host's API: a settings file's keys and values.
package com.cisco.util;

public class Properties extends java.util.Properties {
}
