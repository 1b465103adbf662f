/*
 * The parts of a multipart/form-data upload that UploadHttp hands to MultipartRequest. Nothing in
 * the app puts a part into it (the app's uploads go through xUtils' RequestParams).
 */
package com.meldarex.util;

public class MultipartRequestParams {
}
