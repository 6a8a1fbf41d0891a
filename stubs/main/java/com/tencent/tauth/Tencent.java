// Stand-in for the QQ share SDK's Tencent class (a sign-in/share service not rebuilt here); GameDataShow only uses it as a field type.
package com.tencent.tauth;

public class Tencent {
}
