/*
 * Stand-in for the platform's collection of search-update / search-delete results: the processor
 * collects them while the batch runs and writes them as one response for the service.
 */
package com.caldazo.provision.core.agent.service;

import com.caldazo.provision.core.spi.Provisionable;

import java.util.ArrayList;
import java.util.List;

public class SearchHolders {

    private final List<Provisionable> holders = new ArrayList<Provisionable>();
    private int failures = 0;

    public void addSearchUpdateHolder(boolean success, SearchUpdateHolder holder) {
        add(success, holder);
    }

    public void addSearchDeleteHolder(boolean success, SearchDeleteHolder holder) {
        add(success, holder);
    }

    private void add(boolean success, Provisionable holder) {
        holders.add(holder);
        if (!success) {
            failures++;
        }
    }

    /** The collected results, in the order they were added. */
    public List<Provisionable> getHolders() {
        return holders;
    }

    public int getFailureCount() {
        return failures;
    }

    public void clear() {
        holders.clear();
        failures = 0;
    }
}
