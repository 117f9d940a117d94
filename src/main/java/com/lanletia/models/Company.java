package com.lanletia.models;

/** The company location the server returns; the dashboard only asks for it. */
public class Company {
}
