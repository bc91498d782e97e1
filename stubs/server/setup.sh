#!/usr/bin/env bash
# Build step of the stand-in (run by Maven in generate-test-resources): makes, only when missing,
#  - OUT/hosts: "127.0.0.1 <host>" for every host that src/main/java names in an http(s) URL
#    literal (numeric ones skipped), plus localhost; for -Djdk.net.hosts.file;
#  - OUT/standin.p12: a self-signed PKCS12 keystore (password "standin") whose SANs list those
#    hosts and 127.0.0.1; the stand-in serves with it and the test JVM trusts it.
# Usage: setup.sh OUT KEYTOOL   (run from the project's root)
set -euo pipefail
out="$1"; keytool="$2"
mkdir -p "$out"
if [ ! -s "$out/hosts" ]; then
  { grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#^https?://##; s#\.+$##' \
      | grep -vE '^[0-9.]*$' ; echo localhost; } | sort -u | sed 's/^/127.0.0.1 /' > "$out/hosts.tmp"
  mv "$out/hosts.tmp" "$out/hosts"
fi
if [ ! -s "$out/standin.p12" ]; then
  san="$(awk '{ printf "dns:%s,", $2 }' "$out/hosts")ip:127.0.0.1"
  "$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/standin.p12.tmp" -storepass standin -keypass standin >/dev/null 2>&1
  mv "$out/standin.p12.tmp" "$out/standin.p12"
fi
