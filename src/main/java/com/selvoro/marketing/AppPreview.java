package com.selvoro.marketing;

/**
 * The hub's preview of the publisher's apps, shown the way AppList shows them.
 */
public class AppPreview extends AppList {
}
