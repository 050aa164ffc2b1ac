package ru.quarorel.dpsorder;

import android.app.Activity;

/**
 * Not used in this brand's flavour.
 */
public class ActivityBrand extends Activity {
}
