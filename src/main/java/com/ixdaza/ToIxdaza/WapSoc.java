/*
 * Activity subclass that adds no fields or methods of its own.
 */
package com.ixdaza.ToIxdaza;

import android.app.Activity;

public class WapSoc extends Activity{
}
