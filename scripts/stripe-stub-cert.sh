#!/usr/bin/env bash
# Build step for the Stripe stand-in (stubs/stripe): under target/stripe-stub it makes
#  server.p12      the stand-in's self-signed key and certificate (api.stripe.com and the SDK's other hosts),
#  truststore.p12  the JDK's CA certificates plus that certificate,
#  hosts           Stripe's hosts, localhost and this machine's name at 127.0.0.1.
# The JVM that runs the app uses them through
#   -Djdk.net.hosts.file=target/stripe-stub/hosts
#   -Djavax.net.ssl.trustStore=target/stripe-stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# Argument: the java.home of the JDK whose CA certificates to include (default: that of `java`).
set -euo pipefail
cd "$(dirname "$0")/.."
d=target/stripe-stub
mkdir -p "$d"
java_home=${1:-$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')}
printf '127.0.0.1 localhost api.stripe.com q.stripe.com m.stripe.com r.stripe.com hooks.stripe.com %s\n' "$(hostname)" > "$d/hosts"
[ -f "$d/server.p12" ] && [ -f "$d/truststore.p12" ] && exit 0
rm -f "$d/server.p12" "$d/truststore.p12" "$d/stub.crt"
keytool -genkeypair -noprompt -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.stripe.com, O=Stripe stand-in" \
  -ext "SAN=dns:api.stripe.com,dns:q.stripe.com,dns:m.stripe.com,dns:r.stripe.com,dns:hooks.stripe.com,dns:localhost,ip:127.0.0.1"
keytool -exportcert -noprompt -keystore "$d/server.p12" -storepass changeit -alias stub -file "$d/stub.crt"
keytool -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
  -destkeystore "$d/truststore.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1 || true
keytool -importcert -noprompt -keystore "$d/truststore.p12" -storetype PKCS12 -storepass changeit -alias stripe-stand-in -file "$d/stub.crt"
