/*
 * Stand-in for the Baidu speech SDK demo's RecogResult (no registry serves the SDK). The app reads
 * nothing from it; MyRecognizer hands one with each result or error.
 */
package com.baidu.asr;

public class RecogResult {
}
