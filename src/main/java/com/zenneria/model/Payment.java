/*
 * Mutable record of two int ids and a payment type string with plain getters and setters; the
 * fields are package-private, so classes in this package can also change them without going
 * through the setters.
 */
package com.zenneria.model;

public class Payment {
        int payment_id;
        int payment_userid;
        String payment_type;

        public int getPayment_id(){
            return payment_id;
        }
        public void setPayment_id(int payment_id){
            this.payment_id = payment_id;
        }
        public int getPayment_userid(){
            return payment_userid;
        }
        public void setPayment_userid(int payment_userid){
            this.payment_userid = payment_userid;
        }
        public String getPayment_type(){
            return payment_type;
        }
        public void setPayment_type(String payment_type){
            this.payment_type = payment_type;
        }
}
