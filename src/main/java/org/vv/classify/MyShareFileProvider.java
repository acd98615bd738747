/*
 * A FileProvider subclass that adds no code of its own.
 */
package org.vv.classify;

import androidx.core.content.FileProvider;

public class MyShareFileProvider extends FileProvider {
}
