// Stand-in for the Tencent Weibo SDK: does no real sign-in, share or network call.
package com.tencent.weibo.api;

public class T_API {
}
