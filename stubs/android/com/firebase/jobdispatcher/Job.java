// Stand-in for Firebase JobDispatcher Job (not served here); which JobService to run, under which
// tag.
package com.firebase.jobdispatcher;

/**
 * Pairs a JobService class with a tag; unlike the library, its builder offers no trigger,
 * constraints or recurrence.
 */
public final class Job {

    final Class<? extends JobService> service;
    final String tag;

    private Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(service, tag);
        }
    }
}
