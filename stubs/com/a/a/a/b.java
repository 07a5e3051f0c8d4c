// Stand-in for an unidentified SDK's configuration class (com.a.a.a): holds nothing.
package com.a.a.a;

public class b {
}
