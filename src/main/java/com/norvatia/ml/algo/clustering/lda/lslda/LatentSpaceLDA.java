/*
 * Contract for latent-space LDA: createModel trains from an LSLTrainer of any document type, and
 * runModel answers an LSLQuery.
 */
package com.norvatia.ml.algo.clustering.lda.lslda;

import com.norvatia.ml.util.MLException;

/**
 * Latent-space LDA: LDA whose topic-word distributions mix Dirichlet-multinomial counts with a
 * softmax over word embeddings, trained on a corpus and queried with documents.
 */
public interface LatentSpaceLDA {

	void createModel(LSLTrainer<?> trainer) throws MLException;

	void runModel(LSLQuery query) throws MLException;
}
