package com.norvatia.ml.textanalysis.emailcontentcleaner;

public class ECCResult {
}
