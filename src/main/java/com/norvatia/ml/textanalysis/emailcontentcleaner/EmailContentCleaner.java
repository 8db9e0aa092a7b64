package com.norvatia.ml.textanalysis.emailcontentcleaner;

public interface EmailContentCleaner {
}
