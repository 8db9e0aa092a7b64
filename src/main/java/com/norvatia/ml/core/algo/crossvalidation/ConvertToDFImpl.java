/*
 * Turns one delimited text line into a Spark Row holding one Double per field, as a map function
 * over RDDs of strings.
 */
package com.norvatia.ml.core.algo.crossvalidation;

import org.apache.spark.api.java.function.Function;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;

class ConvertToDFImpl implements Function<String, Row> {
    private static final long serialVersionUID = 1L;
    private final String delimiter;

    public ConvertToDFImpl(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public Row call(String data)
    {
        Row newrow = RowFactory.create(data);
        // The delimiter is a regular expression for split; with "," the line "1,2.5" gives 1.0 and
        // 2.5.
        String[] colArray = newrow.getString(0).split(delimiter);
        Object[] doubleArray = new Double[colArray.length];

        for (int i = 0; i < colArray.length; i++) {
            doubleArray[i] = Double.parseDouble(colArray[i]);
        }
        return RowFactory.create(doubleArray);
    }
}
