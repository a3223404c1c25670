package com.obronix.pnclient;

/**
 * The push notification client's service manager. SNSService holds a field of this type and never
 * creates one, so it has no members.
 */
public class ServiceManager {
}
