package com.prisavan.bean;

import java.io.Serializable;

/**
 * 首页试听视频（getIndexData 的 tryVideoList[]）
 */
public class TryVideo implements Serializable {
}
