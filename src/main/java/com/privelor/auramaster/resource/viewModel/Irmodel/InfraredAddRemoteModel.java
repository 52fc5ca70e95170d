/*
 * Plain holder describing a remote to add: its category, remote name, brand ID and name, and
 * remote index. All are set through one constructor and can be changed through setters.
 */
package com.privelor.auramaster.resource.viewModel.Irmodel;

    public class InfraredAddRemoteModel {
        private int category_id;
        /**
         * remote_name and brand_name may hold null, since the constructor does not check its
         * arguments.
         */
        private String remote_name;
        private int brand_id;
        private String brand_name;
        private int remote_index;

        /**
         * Arguments follow the order category_id, remote_name, brand_id, brand_name, remote_index.
         * The three int parameters are interchangeable to the compiler, so a misordered call still
         * builds.
         */
        public InfraredAddRemoteModel(int category_id, String remote_name, int brand_id, String brand_name, int remote_index) {
            this.category_id = category_id;
            this.remote_name = remote_name;
            this.brand_id = brand_id;
            this.brand_name = brand_name;
            this.remote_index = remote_index;
        }

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getRemote_name() {
            return remote_name;
        }

        public void setRemote_name(String remote_name) {
            this.remote_name = remote_name;
        }

        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public int getRemote_index() {
            return remote_index;
        }

        public void setRemote_index(int remote_index) {
            this.remote_index = remote_index;
        }
    }
