package com.lanletia.models;

/** The time sheet the server created. */
public class CreateTimeSheetData {

    private String id;
}
