package com.norvatia.ml.core.algo.recommendation.agentpredictor;

import java.io.Serializable;

/**
 * The Class AgentRatingModel.
 */
public class AgentRatingModel implements Serializable
{
    /**
     * Kept fixed so that matrixmodel.ser files written earlier still deserialize. Changing it
     * stops AgentRecommendorModel from reading them.
     */
    private static final long serialVersionUID = 1L;

    /** The keyword. */
    private final String[]    keyword;

    /** The agent. */
    private final String[]    agent;

    /** The rating matrix. */
    private final Double[][]  ratingMatrix;

    /**
     * Instantiates a new agent rating model.
     *
     * @param agent
     *            the agent
     * @param keyword
     *            the keyword
     * @param ratingMatrix
     *            the rating matrix
     */
    public AgentRatingModel(String[] agent, String[] keyword, Double[][] ratingMatrix)
    {
        // The arrays are stored as passed, and the getters return the same references, so a change
        // made through either side shows up in the model.
        this.agent = agent;
        this.keyword = keyword;
        this.ratingMatrix = ratingMatrix;
    }

    /**
     * Gets the keyword.
     *
     * @return the keyword
     */
    public String[] getKeyword()
    {
        return keyword;
    }

    /**
     * Gets the agent.
     *
     * @return the agent
     */
    public String[] getAgent()
    {
        return agent;
    }

    /**
     * Gets the rating matrix.
     *
     * @return the rating matrix
     */
    public Double[][] getRatingMatrix()
    {
        return ratingMatrix;
    }
}
