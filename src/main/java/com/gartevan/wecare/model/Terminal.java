/*
 * Serializable holder for one terminal's properties, all kept as strings except the integer
 * terminal_id, with paired getters and setters and no other logic. The nested Table class supplies
 * the SQL table name, the column names and the create statement for a local terminal table. The
 * column names do not all match the field names, and user_id has no column at all, so any code
 * that moves a Terminal into or out of that table has to map fields to columns itself.
 */
package com.gartevan.wecare.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field changes it, and earlier serialized Terminal objects then fail to
 * deserialize.
 */
public class Terminal implements Serializable {
    /**
     * Primitive int, so an id that was never set reads as 0 rather than null.
     */
    private int terminal_id;
    private String user_id;
    private String terminal_name;
    private String terminal_type;
    private String terminal_type_name;
    private String terminal_number;
    private String terminal_user;
    private String terminal_alias;
    private String provider_code;
    private String terminal_imei;
    /**
     * The Table column for this value is spelled bind_state, not bindState.
     */
    private String bindState;
    /**
     * There is no main_adult_id column; the only adult column Table declares is adult_id.
     */
    private String main_adult_id;
    private String time;
    private String version_type;

    private String need_correct;
    private String alias_changed;

    public String getAlias_changed() {
        return alias_changed;
    }

    public void setAlias_changed(String alias_changed) {
        this.alias_changed = alias_changed;
    }

    public String getNeed_correct() {
        return need_correct;
    }

    public void setNeed_correct(String need_correct) {
        this.need_correct = need_correct;
    }

    /**
     * Every constant here is a static final String built only from literals, so each one,
     * CREATE_TABLE included, is a compile-time constant that the compiler copies into the classes
     * that use it; those classes need recompiling after a change here.
     */
    public static class Table{
        public static final String TABLE_NAME = "terminal";
        public static final String terminal_id = "terminal_id";
        public static final String terminal_name = "terminal_name";
        public static final String terminal_type = "terminal_type";
        public static final String terminal_type_name = "terminal_type_name";
        public static final String terminal_number = "terminal_number";
        public static final String terminal_user = "terminal_user";
        public static final String provider_code = "provider_code";
        public static final String terminal_imei = "terminal_imei";
        public static final String bind_state = "bind_state";
        public static final String time = "time";
        public static final String version_type = "version_type";
        public static final String adult_id = "adult_id";
        public static final String need_correct = "need_correct";
        public static final String alias_changed = "alias_changed";
        public static final String terminal_alias = "terminal_alias";
        /**
         * Because of if not exists, running this on every start is harmless, but it never alters
         * an existing table, so a column added here will not appear in a table already created.
         * Each piece ends with a comma except the last, which closes the parenthesis; appending a
         * column means adding a comma after terminal_alias first. Under SQLite rules the Integer
         * primary key column aliases the rowid, so terminal_id values must be unique.
         */
        public static final String CREATE_TABLE = "create table if not exists "+
                TABLE_NAME +" ( "+
                terminal_id+" Integer primary key,"+
                terminal_name +" text,"+
                terminal_type +" text,"+
                terminal_type_name +" text,"+
                terminal_number +" text,"+
                terminal_user +" text,"+
                provider_code +" text,"+
                terminal_imei +" text,"+
                bind_state +" text,"+
                time +" text,"+
                version_type +" text,"+
                adult_id +" text," +
                need_correct +" text," +
                alias_changed +" text," +
                terminal_alias +" text)";
    }

    public int getTerminal_id() {
        return terminal_id;
    }

    public void setTerminal_id(int terminal_id) {
        this.terminal_id = terminal_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTerminal_name() {
        return terminal_name;
    }

    public void setTerminal_name(String terminal_name) {
        this.terminal_name = terminal_name;
    }

    public String getTerminal_type() {
        return terminal_type;
    }

    public void setTerminal_type(String terminal_type) {
        this.terminal_type = terminal_type;
    }

    public String getTerminal_type_name() {
        return terminal_type_name;
    }

    public void setTerminal_type_name(String terminal_type_name) {
        this.terminal_type_name = terminal_type_name;
    }

    public String getTerminal_number() {
        return terminal_number;
    }

    public void setTerminal_number(String terminal_number) {
        this.terminal_number = terminal_number;
    }

    public String getTerminal_user() {
        return terminal_user;
    }

    public void setTerminal_user(String terminal_user) {
        this.terminal_user = terminal_user;
    }

    public String getProvider_code() {
        return provider_code;
    }

    public void setProvider_code(String provider_code) {
        this.provider_code = provider_code;
    }

    public String getTerminal_imei() {
        return terminal_imei;
    }

    public void setTerminal_imei(String terminal_imei) {
        this.terminal_imei = terminal_imei;
    }

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        this.bindState = bindState;
    }

    public String getMain_adult_id() {
        return main_adult_id;
    }

    public void setMain_adult_id(String main_adult_id) {
        this.main_adult_id = main_adult_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVersion_type() {
        return version_type;
    }

    public void setVersion_type(String version_type) {
        this.version_type = version_type;
    }

    public String getTerminal_alias() {
        return terminal_alias;
    }

    public void setTerminal_alias(String terminal_alias) {
        this.terminal_alias = terminal_alias;
    }
}
