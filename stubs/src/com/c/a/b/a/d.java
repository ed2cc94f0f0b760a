/* Stand-in for the outside image loader's scale mode (only EXACTLY is used). */
package com.c.a.b.a;

public enum d {
    EXACTLY
}
