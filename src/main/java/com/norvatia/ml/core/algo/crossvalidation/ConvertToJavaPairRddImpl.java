/*
 * Maps a prediction row to a pair of its C0 value and its prediction value, both read as doubles,
 * for the squared-error computation in cross-validation.
 */
package com.norvatia.ml.core.algo.crossvalidation;

import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.sql.Row;

import scala.Tuple2;

class ConvertToJavaPairRddImpl implements PairFunction<Row, Double, Double> {
    @Override
    public Tuple2<Double, Double> call(Row row) throws Exception
    {
        return new Tuple2<Double, Double>(row.getDouble(row.fieldIndex("C0")), row.getDouble(row.fieldIndex("prediction")));
    }
}
