package com.samsung.multiscreen.msf20.models.search;

/**
 * Gson model of the "rsp" payload of a sources response. Nothing reads its content.
 */
public class SourcesRsp {
}
