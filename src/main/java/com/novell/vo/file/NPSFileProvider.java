/*
 * Declares an empty public class with no members or behavior.
 */
package com.novell.vo.file;

public class NPSFileProvider{
}
