/*
 * Stand-in for the per-platform share customizer that ShareSDK's OnekeyShare sample ships (see OnekeyShare):
 * the stand-in shares the same content everywhere, so it changes nothing.
 */
package cn.sharesdk.onekeyshare;

public class ShareContentCustomizeDemo {
}
