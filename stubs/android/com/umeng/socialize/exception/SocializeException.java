// Stand-in for com.umeng.socialize.exception.SocializeException (Umeng social SDK). The stand-in
// service never fails, so none is ever made.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
